package com.tapsdk.tapad;

import java.util.List;

/**
 * resolveSiblings gets the nodes before this one first, then those after it.
 */
public interface ContentNode {
    String getName();

    /** 根据同级的前后内容节点进行关联。 */
    void resolveSiblings(List<ContentNode> siblingContent, List<ContentNode> contentsAfter);
}
