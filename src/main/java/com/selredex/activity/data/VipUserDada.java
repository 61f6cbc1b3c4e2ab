/*
 * Is filled only through setters and read back by JSON conversion of its fields. Each membership
 * is a VipData held in the vips list.
 */
package com.selredex.activity.data;

import java.util.List;

/**
 * The user as the recharge page shows it (as JSON): name, avatar and memberships.
 */
public class VipUserDada {
    private String nickname;
    private String avatarUrl;
    private List<VipData> vips;

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setVips(List<VipData> vips) {
        this.vips = vips;
    }

    /**
     * VipData is an inner, non-static class, so each instance needs an enclosing VipUserDada. This
     * factory creates one bound to this object, so callers outside the class need not write
     * outer.new VipData().
     */
    public VipData newVipData() {
        return new VipData();
    }

    /**
     * One membership of the user: vip while unexpired.
     */
    public class VipData {
        private boolean vip;
        /**
         * vip is its own flag and is not derived from vipEndTime, so the two must be set together
         * to agree.
         */
        private long vipEndTime;
        private int type;
        private int useNum;
        private int vipType;

        public void setVip(boolean vip) {
            this.vip = vip;
        }

        public void setVipEndTime(long vipEndTime) {
            this.vipEndTime = vipEndTime;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setUseNum(int useNum) {
            this.useNum = useNum;
        }

        public void setVipType(int vipType) {
            this.vipType = vipType;
        }
    }
}
