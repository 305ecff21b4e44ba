// Stand-in for netstatelibrary (com.gankers.netstatelibrary): network kinds.
package com.gankers.netstatelibrary.type;

public enum NetType {
    AUTO, WIFI, CMNET, CMWAP, NONE
}
