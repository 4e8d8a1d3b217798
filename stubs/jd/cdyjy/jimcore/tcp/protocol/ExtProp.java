/* Stand-in for the host app's IM core (jimcore): the "ext" JSON of a message. */
package jd.cdyjy.jimcore.tcp.protocol;

import jd.cdyjy.jimcore.core.utils.JsonUtils;

public class ExtProp {
    public static class ImageProp {
        public String name;
        public int size;
        public int width;
        public int height;

        public ImageProp(String name, int size, int width, int height) {
            this.name = name;
            this.size = size;
            this.width = width;
            this.height = height;
        }

        public String getJson() {
            return JsonUtils.getInstance().toJson(this);
        }
    }
}
