package com.quasavia.voicerecording;

/**
 * Holds attribute IDs of type 0x04 in ascending order. A caller reads an attribute by its index in
 * this array.
 */
public final class R$styleable {
  /**
   * The array is static final, but its elements can still be changed at run time.
   */
  public static final int[] styleableAttributeIds={
    0x7f040022, 0x7f0401ab, 0x7f040302, 0x7f040303, 0x7f040329, 0x7f040386
  };

  private R$styleable() {}
}
