package com.belmeno.tgpatask.transceivertool.util;

import java.util.UUID;

public class CosSigUtil {

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }
}
