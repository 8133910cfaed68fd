/*
 * Mirrors a GIF service reply: a list of GifData entries, each with its set of image renditions,
 * plus pagination. Field names match the reply's keys, such as fixed_height_small_still, and the
 * getters only read them; the public mTmp fields of GifData are the only values callers can set.
 */
package gif;

import java.util.List;

/**
 * A GIF service reply (trending, search): {"data":[{"images":{...}}], "pagination":{...}}.
 */
public class GifResponse {
    private List<GifData> data;
    private Pagination pagination;

    public List<GifData> getData() {
        return data;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public static class Pagination {
        private int total_count;
        private int count;
        private int offset;

        public int getCount() {
            return count;
        }
    }

    public static class GifData {
        private String id;
        private String title;
        private GifImages images;

        /** Size of the chosen rendition and position in the reply, set while sorting. */
        public transient long mTmpSize;
        /**
         * Being transient keeps these working values out of Java serialization of the entry.
         */
        public transient int mTmpId;

        public GifImages getImages() {
            return images;
        }

        /**
         * Seven renditions per GIF: the original, full and small variants fixed by height or by
         * width, and still frames of the two small ones.
         */
        public static class GifImages {
            private Image original;
            private Image fixed_height;
            private Image fixed_height_small;
            private Image fixed_height_small_still;
            private Image fixed_width;
            private Image fixed_width_small;
            private Image fixed_width_small_still;

            public Image getOriginal() {
                return original;
            }

            public Image getFixed_height() {
                return fixed_height;
            }

            public Image getFixed_height_small() {
                return fixed_height_small;
            }

            public Image getFixed_height_small_still() {
                return fixed_height_small_still;
            }

            public Image getFixed_width() {
                return fixed_width;
            }

            public Image getFixed_width_small() {
                return fixed_width_small;
            }

            public Image getFixed_width_small_still() {
                return fixed_width_small_still;
            }
        }
    }

    /** One rendition; all values are strings in the reply. */
    public static class Image {
        private String url;
        private String width;
        private String height;
        /**
         * The caller must convert these strings to numbers, for example with Long.parseLong on
         * size.
         */
        private String size;

        public String getUrl() {
            return url;
        }

        public String getWidth() {
            return width;
        }

        public String getHeight() {
            return height;
        }

        public String getSize() {
            return size;
        }
    }
}
