// Stand-in for Meta Audience Network Ad: any ad object the listeners are told about.
package com.facebook.ads;

public interface Ad {
}
