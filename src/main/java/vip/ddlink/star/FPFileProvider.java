package vip.ddlink.star;

import androidx.core.content.FileProvider;

/**
 * Adds no code; all behavior is inherited from FileProvider.
 */
public class FPFileProvider extends FileProvider {}
