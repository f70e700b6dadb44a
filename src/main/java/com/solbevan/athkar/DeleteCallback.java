package com.solbevan.athkar;

/**
 * Once the cached file of fromUri is deleted, its entry is marked incomplete and DELETED is
 * broadcast; a failed delete is reported as an error.
 */
final class DeleteCallback {
   private final AudioCacheService service;
   private final String fromUri;
   private final String toPath;

   DeleteCallback(AudioCacheService service, String fromUri, String toPath) {
      this.service = service;
      this.fromUri = fromUri;
      this.toPath = toPath;
   }

   final void onDeleted(boolean deleted) {
      if(deleted) {
         this.service.setCompleted(this.fromUri, false);
         this.service.broadcastDeleted(this.fromUri, this.toPath);
      } else {
         this.service.broadcastErrorMessage(this.toPath, "Could not delete " + this.toPath);
      }
   }
}
