// Stand-in for netstatelibrary (com.gankers.netstatelibrary): network change callbacks (main thread).
package com.gankers.netstatelibrary.listener;

import com.gankers.netstatelibrary.type.NetType;

public interface NetChangeObserver {
    void onConnect(NetType type);

    void onDisConnect();
}
