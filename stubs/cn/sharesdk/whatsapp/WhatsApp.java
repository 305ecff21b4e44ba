// Stand-in for ShareSDK (cn.sharesdk.whatsapp.WhatsApp); not the real library.
package cn.sharesdk.whatsapp;

public class WhatsApp {
    public static final String NAME = "WhatsApp";
}
