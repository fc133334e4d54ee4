/*
 * A task named "Transcoding params" with priority 4, and no behaviour of its own.
 */
package app.task;

public final class TranscodingParamsTask extends BackgroundTask {
   public TranscodingParamsTask() {
      super("Transcoding params", 4);
   }
}
