// Stand-in for Mintegral Frame: a group of native campaigns, which the stand-in never serves.
package com.mintegral.msdk.out;

public class Frame {
}
