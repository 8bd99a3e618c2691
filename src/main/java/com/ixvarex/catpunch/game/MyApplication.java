/*
 * Application class for the game; all its behavior comes from ApplicationBase.
 */
package com.ixvarex.catpunch.game;

import com.ixvarex.catpunch.base.ApplicationBase;

public class MyApplication extends ApplicationBase {
}
