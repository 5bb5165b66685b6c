package com.tapsdk.tapad;

import java.util.List;

/**
 * setContents gets the nodes before this one first, then those after it.
 */
public interface ContentNode {
    String getName();

    /** 根据同级的前后内容节点进行关联。 */
    void setContents(List<ContentNode> siblingContent, List<ContentNode> contentsAfter);
}
