/*
 * Holds one public static int, MSG_WHAT_INITGRID, set to 10.
 */
package com.velneria.technologies.general.FotoMix.util;

public class HandlerConstants {
	public static int MSG_WHAT_INITGRID=10;
}
