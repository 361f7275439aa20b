/*
 * Stand-in for com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection
 * (the SwipyRefreshLayout library is served by no registry this build reaches).
 */
package com.orangegangsters.github.swipyrefreshlayout.library;

/**
 * The edge a refresh was pulled from (TOP, BOTTOM), or for the layout, the edges it listens on.
 */
public enum SwipyRefreshLayoutDirection {
    TOP,
    BOTTOM,
    BOTH
}
