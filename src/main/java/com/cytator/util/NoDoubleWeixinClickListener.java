package com.cytator.util;

/** The share screen's name for NoDoubleClickListener. */
public abstract class NoDoubleWeixinClickListener extends NoDoubleClickListener {
}
