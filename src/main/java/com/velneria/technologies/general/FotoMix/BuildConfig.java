package com.velneria.technologies.general.FotoMix;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
