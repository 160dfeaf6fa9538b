package vip.ddlink.star;

import e.f.b.i_2;

/**
 * Adds no code; all behavior is inherited from i_2.
 */
public class FPFileProvider extends i_2 {}
