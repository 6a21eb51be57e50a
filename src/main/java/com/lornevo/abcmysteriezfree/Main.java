/*
 * Entry activity of the app, taking all its behaviour unchanged from the engine's MainActivity.
 */
package com.lornevo.abcmysteriezfree;

import com.lornevo.engine.MainActivity;

public class Main extends MainActivity 
{
}
