// Stand-in for ShareSDK (cn.sharesdk.instagram.Instagram); not the real library.
package cn.sharesdk.instagram;

public class Instagram {
    public static final String NAME = "Instagram";
}
