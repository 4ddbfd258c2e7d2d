package com.belmeno.tgpatask.transceivertool.model;

/**
 * One UDP probe: the reply text, whether a reply came back and its round trip in ms (-1 when lost).
 */
public class NetworkData {
    public String mRawContent = null;
    public boolean mResult = false;
    public int mRTT = -1;
}
