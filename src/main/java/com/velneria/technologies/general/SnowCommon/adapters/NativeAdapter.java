package com.velneria.technologies.general.SnowCommon.adapters;

/** Placeholder for native ad rows; the home screen only declares a field of this type. */
public class NativeAdapter {
}
