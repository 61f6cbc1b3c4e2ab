// Stand-in for the Qiniu SDK (com.qiniu:qiniu-android-sdk): where uploads go.
package com.qiniu.android.storage;

import com.qiniu.android.common.FixedZone;

public final class Configuration {
    final FixedZone zone;
    final boolean useHttps;

    private Configuration(Builder builder) {
        zone = builder.zone;
        useHttps = builder.useHttps;
    }

    public static class Builder {
        private FixedZone zone;
        private boolean useHttps = true;

        public Builder zone(FixedZone zone) {
            this.zone = zone;
            return this;
        }

        public Builder useHttps(boolean useHttps) {
            this.useHttps = useHttps;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
