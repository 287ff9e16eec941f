package com.yodo1.mas.banner;

/** Stand-in for the Yodo1 MAS banner sizes. */
public enum Yodo1MasBannerAdSize {
    Banner
}
