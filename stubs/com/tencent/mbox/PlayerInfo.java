// Stand-in for the Tencent MBox SDK (a game server and SDK that can't be had): one row of the ranking.
package com.tencent.mbox;

public class PlayerInfo {

    public int score;
    public String nickName;

    public PlayerInfo(int score, String nickName) {
        this.score = score;
        this.nickName = nickName;
    }
}
