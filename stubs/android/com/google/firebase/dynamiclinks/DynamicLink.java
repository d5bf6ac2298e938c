// Stand-in for Firebase Dynamic Links' DynamicLink: the long link <prefix>/?link=<link>&ibi=<iOS bundle id>.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

public class DynamicLink {
    private final Uri uri;

    DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static class AndroidParameters {
        public static class Builder {
            public AndroidParameters build() {
                return new AndroidParameters();
            }
        }
    }

    public static class IosParameters {
        final String bundleId;

        IosParameters(String bundleId) {
            this.bundleId = bundleId;
        }

        public static class Builder {
            private final String bundleId;

            public Builder(String bundleId) {
                this.bundleId = bundleId;
            }

            public IosParameters build() {
                return new IosParameters(bundleId);
            }
        }
    }

    public static class Builder {
        private String domainUriPrefix;
        private Uri link;
        private Uri longLink;
        private IosParameters ios;

        Builder() {
        }

        public Builder setDomainUriPrefix(String prefix) {
            domainUriPrefix = prefix;
            return this;
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setLongLink(Uri longLink) {
            this.longLink = longLink;
            return this;
        }

        /**
         * Ignored, so built links carry no apn parameter, which the real long link would include.
         */
        public Builder setAndroidParameters(AndroidParameters parameters) {
            return this;
        }

        public Builder setIosParameters(IosParameters parameters) {
            ios = parameters;
            return this;
        }

        public DynamicLink buildDynamicLink() {
            Uri.Builder b = Uri.parse(domainUriPrefix + "/").buildUpon()
                    .appendQueryParameter("link", String.valueOf(link));
            if (ios != null) b.appendQueryParameter("ibi", ios.bundleId);
            return new DynamicLink(b.build());
        }

        public Task<ShortDynamicLink> buildShortDynamicLink() {
            // Without setLongLink this fails, whereas the real builder can also shorten from the
            // link and prefix.
            if (longLink == null) return Task.forException(new IllegalStateException("no long link set"));
            return Task.forResult(new ShortDynamicLink(longLink));
        }
    }
}
