package com.yodo1.mas.error;

/** Stand-in for the Yodo1 MAS ad error; the stand-in ads never fail, so nothing creates one. */
public class Yodo1MasError {
}
