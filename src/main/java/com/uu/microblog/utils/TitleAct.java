package com.uu.microblog.utils;

/**
 * Base activity of the title-bar screens; it keeps ManageActivity's stack registration and the
 * field mApp.
 */
public class TitleAct extends ManageActivity {
}
