// Stand-in for the Tencent MBox SDK (a game server and SDK that can't be had): the callback
// through which MBoxClient answers a request.
package com.tencent.mbox.cp;

public interface InfoListener {

    void notify(int type, ResponseInfo info);
}
