/*
 * Passes stream-to-string conversion straight to Tradplus.convertStreamToString and adds no
 * handling of its own.
 */
package com.lanmerix.lib;

import com.lanmerix.strategy.wargame.sengoku.shogun.tradplus.Tradplus;

import java.io.InputStream;

public class CheckUpdate
{
    public static String convertStreamToString(InputStream inputStream)
    {
        return Tradplus.convertStreamToString(inputStream);
    }
}
