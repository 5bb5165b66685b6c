/*
 * Stand-in for the AnyThink (TopOn) ad SDK, which is not part of this bundle: a download
 * confirmation; the stand-in never asks for one.
 */
package com.anythink.core.api;

public class ATNetworkConfirmInfo {
}
