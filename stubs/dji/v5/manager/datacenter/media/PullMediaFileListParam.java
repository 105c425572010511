// Plain stand-in of one aircraft and its SDK (the maker's mobile SDK v5 API shape), not the vendor's SDK.
package dji.v5.manager.datacenter.media;

public class PullMediaFileListParam {
    private final int count;

    private PullMediaFileListParam(int count) {
        this.count = count;
    }

    /** How many of the newest files to pull; -1 pulls them all. */
    public int getCount() {
        return count;
    }

    public static class Builder {
        private int count = -1;

        public Builder count(int count) {
            this.count = count;
            return this;
        }

        public PullMediaFileListParam build() {
            return new PullMediaFileListParam(count);
        }
    }
}
