/*
 * Lets a content node receive a list iterator over its group's contents.
 */
package com.tapsdk.tapad;

import java.util.ListIterator;

public interface IteratorAware {
    void setIterator(ListIterator<ContentNode> iterator);
}
