package com.fenvitix.core.friend;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.friend.INTLFriendReqInfo;

public interface FriendInterface {
    void share(INTLBaseParams params, INTLFriendReqInfo reqInfo);

    void sendMessage(INTLBaseParams params, INTLFriendReqInfo reqInfo);

    void queryFriends(INTLBaseParams params, int page, int count, boolean isInGame);

    boolean isBackendSupported(INTLBaseParams params, int type);

    boolean needChannelUid(INTLBaseParams params, INTLFriendReqInfo reqInfo);
}
