/*
 * Stand-in for the ad service's client library, which is not rebuilt here: one ad that the
 * service would hand out. The stand-in serves none.
 */
package com.velletix.ads;

public class AdItem {
}
