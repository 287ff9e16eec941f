package com.torbenor.petitbac;

/* Central store of manifest constants */
public final class Manifest {

    /**
     * Holds custom permission names as plain string constants.
     */
    public static final class permission {
        public static final String C2D_MESSAGE = "fr.torbenor.petitbac.permission.C2D_MESSAGE";
    }
}
