package com.dalsaren.livecinemagraph.render;

import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Render thread that drives a GLRenderer on a surface. Flags below are guarded by manager, and the
 * event queue by this.
 */
class GLThread extends Thread {
  private ConfigChooser configChooser;
  
  private EglContextFactory eglContextFactory;
  
  private EglWindowSurfaceFactory eglWindowSurfaceFactory;
  
  private GLWrapper glWrapper;
  
  /**
   * Lock guarding the shared state of this thread and the EGL context ownership.
   */
  private final GLThreadManager manager = new GLThreadManager(this);
  
  private GLRenderer renderer;
  
  /**
   * The holder passed to the EGL helper when the window surface is created.
   */
  public SurfaceHolder surfaceHolder;
  
  // variables guarded by GLThreadManager
  private boolean sizeDirty = true; // when surface dimensions change
  private boolean paused;       // surface paused
  private boolean hasSurface;   // surface is available
  private boolean surfaceReleased;    // surface destroyed or released
  private boolean eglHeld;      // EGL surface is held
  private boolean eventsWaiting;    // when set, queued events are run instead of drawing
  public boolean exited = false;
  private int width = 0;
  private int height = 0;
  private boolean needRender = true;
  
  private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
  
  // guarded by this
  private ArrayList<Runnable> eventQueue = new ArrayList<Runnable>();
  
  /**
   * GL state holder: EGL context, display, surface
   */
  private EglHelper eglHelper;
  
  /**
   * The thread currently owning the EGL context, or null.
   */
  GLThread eglOwner;
  
  GLThread(GLRenderer renderer, ConfigChooser configChooser, EglContextFactory 
      eglContextFactory, EglWindowSurfaceFactory eglWindowSurfaceFactory, 
      GLWrapper glWrapper) {
      this.renderer = renderer;
      this.configChooser = configChooser;
      this.eglContextFactory = eglContextFactory;
      this.eglWindowSurfaceFactory = eglWindowSurfaceFactory;
      this.glWrapper = glWrapper;
  }
  
  /**
   * Destroys the EGL surface and gives up the EGL context ownership, if held.
   */
  private void releaseEglSurfaceLocked() {
      if (eglHeld) {
          eglHeld = false;
          eglHelper.destroySurface();
          manager.releaseEglContext(this);
      }
  }
  
  /**
   * This method implements the EGL thread's main loop.
   * Quits when the exit flag is set.
   */
  private void guardedRun() throws InterruptedException {
    // Created on each run, so every EGL call happens on this thread.
    eglHelper = new EglHelper(configChooser, eglContextFactory, eglWindowSurfaceFactory, glWrapper);
    boolean sizeChanged = true;
    boolean createEglContext = true;
    GL10 gl = null;
    
    try {
    THREAD:
     while (true) {
      if (shouldExit()) {
          break THREAD;
      }
      boolean wantsEglContext;
      boolean createEglSurface;
      int w;
      int h;
      boolean runEvents;
      // Leaves this block only to draw one frame or to run queued events. Otherwise it waits on
      // manager.
      synchronized (manager) { // Wait until the system is in a right state
          wantsEglContext = false;
          while (true) {
              // While paused, the surface and context are given up on every pass.
              if (paused) {
                  releaseEglSurfaceLocked();
              }
              
              if (!hasSurface) {
                  // Released once per loss of surface. The notify wakes callers blocked in
                  // releaseSurface.
                  if (!surfaceReleased) {
                      releaseEglSurfaceLocked();
                      surfaceReleased = true;
                      manager.notifyAll();
                  }
              } 
              else if (!eglHeld && manager.tryAcquireEglContext(this)) {
                  eglHeld = true;
                  eglHelper.start();
                  needRender = true;
                  wantsEglContext = true;
              }
              
              // If exit is requested, leave (cleanup happens in finally)
              if (exited) {
                  // Returning skips drawing. The finally block below still releases the surface
                  // and finishes EGL.
                  return;
              }
              
              // w and h are zeroed, so this pass draws nothing and only drains events.
              if (eventsWaiting) {
                  eventsWaiting = false;
                  runEvents = true;
                  createEglSurface = false;
                  h = 0;
                  w = 0;
                  break;
              }
              
              // Not ready to render: wait for state updates
              if (paused || !hasSurface || !eglHeld || width <= 0 || height <= 0
                      || (!needRender && renderMode != GLSurfaceView.RENDERMODE_CONTINUOUSLY)) {
                  manager.wait();
                  continue;
              }
              
              // setSize sets sizeDirty, so a resize gets a new EGL surface.
              createEglSurface = sizeDirty;
              w = width;
              h = height;
              sizeDirty = false;
              needRender = false;
              // The surface came back after a release, so the EGL surface must be rebuilt.
              if (hasSurface && surfaceReleased) {
                  surfaceReleased = false;
                  manager.notifyAll();
                  createEglSurface = true;
              }
              runEvents = false;
              break;
          }
      }
      
      if (runEvents) {
          // Runs events until the queue is empty, then returns to the top. Exits if exit is
          // requested in between.
          do {
              Runnable event = takeEvent();
              if (event == null) {
                  continue THREAD;
              }
              event.run();
          } while (!shouldExit());
          break THREAD;
      }
          
      // A new context needs a new surface and a new onSurfaceCreated.
      if (wantsEglContext) {
          createEglSurface = true;
          createEglContext = true;
      }
      if (createEglSurface) {
          // gl is assigned only here. The first context acquisition always forces this, so gl is
          // set before any renderer callback.
          gl = (GL10) eglHelper.createSurface(surfaceHolder);
          sizeChanged = true;
      }
      if (createEglContext) {
          renderer.onSurfaceCreated(gl, eglHelper.eglConfig);
          createEglContext = false;
      }
      if (sizeChanged) {
          renderer.onSurfaceChanged(gl, w, h);
          sizeChanged = false;
      }
      if ((w > 0) && (h > 0)) {
          renderer.onDrawFrame(gl);
          eglHelper.swap();
          // Adds at least 10 ms per frame, which keeps the rate under 100 frames per second.
          Thread.sleep(10);
      }
     } // end of THREAD loop
    } finally {
        // always clean up the object
        synchronized (manager) {
            releaseEglSurfaceLocked();
            
            //clean up resources held
            eglHelper.finish();
        }
    }
      
  }
  
  private boolean shouldExit() {
    synchronized (manager) {
        return exited;
    }
  }
  
  /**
   * FIFO queue taken under this, not manager. Returns null when empty.
   */
  private Runnable takeEvent() {
      synchronized(this) {
          Runnable result = null;
          if (eventQueue.size() > 0)
              result = eventQueue.remove(0);
          
          return result;
      }
  }

  /**
   * Adds an event to the queue; eventsWaiting makes the loop run the queue before its next frame.
   */
  public void queueEvent(Runnable event) {
      synchronized(this) {
          eventQueue.add(event);
      }
      synchronized(manager) {
          eventsWaiting = true;
          manager.notifyAll();
      }
  }
 
  /**
   * Marks the surface as gone and waits until the GL thread has released it,
   * exited or died.
   */
  public void releaseSurface() {
      synchronized(manager) {
          hasSurface = false;
          manager.notifyAll();
          while((!surfaceReleased) && (!exited)) {
              // Stops waiting when the thread is not alive, so callers do not block on a thread
              // that never started or has died.
              if (!isAlive()) break;
              try {
                  manager.wait();
              } catch (InterruptedException e) {
                  Thread.currentThread().interrupt();
              }
          }
      }
  }
  
  /**
   * Sets the render mode, see {@link GLSurfaceView}.
   * @param mode
   */
  public void setRenderMode(int mode) {
      // Accepts only the range RENDERMODE_WHEN_DIRTY through RENDERMODE_CONTINUOUSLY.
      if (! ((GLSurfaceView.RENDERMODE_WHEN_DIRTY <= mode) && (mode <= GLSurfaceView.RENDERMODE_CONTINUOUSLY))) {
          throw new IllegalArgumentException("renderMode");
      }
      synchronized(manager) {
          renderMode = mode;
          // Only switching to continuous needs a wake-up. Dirty mode waits for needRender.
          if (mode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
              manager.notifyAll();
          }
      }
  }
  
  /**
   * A width or height of zero or less keeps the render loop waiting.
   */
  public void setSize(int w, int h) {
      synchronized(manager) {
          width = w;
          height = h;
          sizeDirty = true;
          manager.notifyAll();
      }
  }
  
  /**
   * Stores the holder and marks the surface as available.
   */
  public void setSurface(SurfaceHolder h) {
      // Used at the next EGL surface creation.
      this.surfaceHolder = h;
      synchronized (manager) {
          hasSurface = true;
          manager.notifyAll();
      }
  }
  
  
  public void onPause() {
      synchronized(manager) {
          paused = true;
          manager.notifyAll();
      }
  }
  
  public void onResume() {
      synchronized(manager) {
          paused = false;
          // Forces at least one frame after resume, even in dirty mode.
          needRender = true;
          manager.notifyAll();
      }
  }
  
  /**
   * Requests the thread to exit and waits until it has finished.
   */
  public void requestExitAndWait() {
      synchronized (manager) {
          exited = true;
          manager.notifyAll();
      }
      try {
          // If interrupted, the flag is restored and this returns without waiting further.
          join();
      } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
      }
  }
  
  @Override public void run() {
      setName("GLThread " +getId());
      try {
          guardedRun();
      } catch (InterruptedException e) {
          // don't care
      } finally {
          // Runs even after an interruption, so exited is set and ownership is cleared.
          manager.threadExiting(this);
      }
  }
  
}
