/*
 * Declares a method through which a component injects dependencies into an existing
 * RecordingService.
 */
package com.zenbetro.recording;

public interface RecordingService_GeneratedInjector {
  void injectRecordingService(RecordingService recordingService);
}
