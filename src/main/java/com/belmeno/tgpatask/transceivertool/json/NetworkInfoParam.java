/*
 * Carries the settings for a network probe run (size, count, duration, wait time, socket timeout,
 * target addresses and session id), exposed only through getters. Instances come from the nested
 * Builder, which starts from fixed defaults, lets callers override any setting through chained
 * calls, and copies its current values in build().
 */
package com.belmeno.tgpatask.transceivertool.json;

import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;

import java.util.ArrayList;

public class NetworkInfoParam {
    private int count;
    private int duration;
    /**
     * The constructor always replaces this initializer with the builder's list, so it is null
     * unless Builder.ips was called.
     */
    private ArrayList<String> ips = new ArrayList<>();
    private String localSessionId;
    private int size;
    private int sotimeout;
    private int waittime;

    private NetworkInfoParam(NetworkInfoParam.Builder builder) {
        this.size = builder.size;
        this.count = builder.count;
        this.duration = builder.duration;
        // The list is shared, not copied, so later changes to the caller's list show through
        // getIps.
        this.ips = builder.ips;
        this.waittime = builder.waittime;
        this.sotimeout = builder.sotimeout;
        this.localSessionId = builder.localSessionId;
    }

    public int getCount() {
        return this.count;
    }

    public int getDuration() {
        return this.duration;
    }

    public ArrayList<String> getIps() {
        return this.ips;
    }

    public String getLocalSessionId() {
        return this.localSessionId;
    }

    public int getSize() {
        return this.size;
    }

    public int getSotimeout() {
        return this.sotimeout;
    }

    public int getWaittime() {
        return this.waittime;
    }


    public static class Builder {
        private int count;
        private int duration;
        private ArrayList<String> ips;
        private String localSessionId;
        private int size;
        private int sotimeout;
        private int waittime;

        /**
         * Each Builder draws its own session id, so every instance built from the same builder
         * shares that id unless localSessionId overrides it.
         */
        public Builder() {
            this.size = 32;
            this.count = 10;
            this.duration = 500;
            this.waittime = 10000;
            this.sotimeout = 200;
            this.localSessionId = CosSigUtil.getUUID();
        }

        /**
         * May be called repeatedly; each call captures the builder's values at that moment, and
         * all results share the same ips list.
         */
        public NetworkInfoParam build() {
            return new NetworkInfoParam(this);
        }

        public NetworkInfoParam.Builder count(int count) {
            this.count = count;
            return this;
        }

        public NetworkInfoParam.Builder duration(int duration) {
            this.duration = duration;
            return this;
        }

        /**
         * Stores the caller's list by reference.
         */
        public NetworkInfoParam.Builder ips(ArrayList<String> ips) {
            this.ips = ips;
            return this;
        }

        public NetworkInfoParam.Builder localSessionId(String localSessionId) {
            this.localSessionId = localSessionId;
            return this;
        }

        public NetworkInfoParam.Builder size(int size) {
            this.size = size;
            return this;
        }

        public NetworkInfoParam.Builder sotimeout(int sotimeout) {
            this.sotimeout = sotimeout;
            return this;
        }

        public NetworkInfoParam.Builder waittime(int waittime) {
            this.waittime = waittime;
            return this;
        }
    }
}
