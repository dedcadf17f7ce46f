package com.dalsaren.livecinemagraph.render;

/**
 * Lock object of a GLThread that tracks which thread owns the EGL context.
 */
class GLThreadManager {
    /**
     * Monitor object for the owning thread. Context ownership lives in glThread.eglOwner.
     */
    final GLThread glThread;
    
    GLThreadManager(GLThread parent) {
        this.glThread = parent;
    }

    /**
     * Marks the thread as exited and releases its EGL context ownership.
     * @param t
     */
    public synchronized void threadExiting(GLThread t) {
        // Setting exited lets waiters in releaseSurface stop.
        t.exited = true;
        if (glThread.eglOwner == t) {
            glThread.eglOwner = null;
        }
        notifyAll();
    }
    
    /**
     * Tries to make the given thread the EGL context owner.
     * Only one thread has ownership at one time.
     * 
     * @param t
     * @return true when the given thread owns the EGL context, false if another thread does.
     */
    public synchronized boolean tryAcquireEglContext(GLThread t) {
        // Reentrant: the current owner acquiring again succeeds.
        if ((glThread.eglOwner == t) || (glThread.eglOwner == null)) {
            glThread.eglOwner = t;
            notifyAll();
            return true;
        } 
        return false;
    }
    
    /**
     * Releases the EGL context ownership if the given thread holds it.
     * 
     * @param t GLThread
     */
    public synchronized void releaseEglContext(GLThread t) {
        if (glThread.eglOwner == t) {
            glThread.eglOwner = null;
        }
        // Notifies even when t was not the owner.
        notifyAll();
    }
}
