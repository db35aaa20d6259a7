// Stand-in for Glide's DataSource: where a resource came from.
package com.bumptech.glide.load;

public enum DataSource {
    REMOTE
}
