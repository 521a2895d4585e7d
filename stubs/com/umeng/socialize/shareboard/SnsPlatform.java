// Stand-in for the share SDK's SnsPlatform (no registry serves the SDK): a platform on the share board.
package com.umeng.socialize.shareboard;

public class SnsPlatform {
}
