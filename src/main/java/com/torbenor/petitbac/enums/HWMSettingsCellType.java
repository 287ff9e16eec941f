package com.torbenor.petitbac.enums;

/**
 * Layouts of the settings rows.
 */
public enum HWMSettingsCellType {
    kCellTypeHeader,
    kCellTypeSwitch,
    kCellTypeUsername,
    kCellTypeDefault,
    kCellTypeFollowUs,
    kCellTypeSpace
}
