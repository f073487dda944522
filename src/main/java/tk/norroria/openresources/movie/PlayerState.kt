/*
 * States a video player reports to observers, including error kinds.
 */
package tk.norroria.openresources.movie

enum class PlayerState {
    SourceError, SystemError,PlayerFinished,PlayerReady, PlayerBusy, PlayerIdle, PlayingNext
}
