package com.talnenix.crosspromotelib.listener;

/**
 * Told where JavaJumpUtils ended: jumpStatus is JavaJumpUtils.JUMP_DONE when a non-redirect answer was reached at
 * lastUrl, JavaJumpUtils.JUMP_FAILED otherwise.
 */
public class JumpListenerImpl {

    public void onJumpDone(int jumpStatus, String lastUrl) {
    }
}
