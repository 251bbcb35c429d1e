import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class Music {
  private static Player player;

  public final void play(int track, int loops) {
    stop();
    try {
      player = Manager.createPlayer(Game.class.getResourceAsStream("/snd/" + track + ".mid"), "audio/midi");
      player.setLoopCount(loops);
      player.start();
    } catch (Exception e) {
      // no audio device: the game goes on silent
      stop();
    }
  }

  public static final void stop() {
    if (player != null) {
      player.close();
      player = null;
    }
  }
}
