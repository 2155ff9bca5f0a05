/*
 * Subclass of AndroidX FileProvider that adds no behaviour of its own.
 */
package com.beltavik.plusb2b.utils;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
