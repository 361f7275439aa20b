package com.fenmevel.regence.model;

/**
 * One element of the feeds list of the feed reply. No key of it is read by the app yet.
 */
public class FeeddetailsBeans {

}
