package com.torbenor.petitbac.enums;

/**
 * Rows of the stats list.
 */
public enum HWMStatsCellType {
    kTypeProfileHeader,
    kTypeHeaderCell,
    kTypePerformance,
    kTypeAnswers,
    kTypeRanking,
    kTypeOpponents,
    kTypeSpace
}
