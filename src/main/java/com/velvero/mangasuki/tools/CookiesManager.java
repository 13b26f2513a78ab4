package com.velvero.mangasuki.tools;

/** Placeholder for reader cookie handling; ScreenSlidePageFragment only declares a field of it. */
public class CookiesManager {
}
