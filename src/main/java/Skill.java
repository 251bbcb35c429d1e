public final class Skill
{
  public int level;
  public boolean learned;
  private final int index;

  public Skill(final int index) {
    this.index = index;
  }

  /**
   * Spends cost() points from player 0's stats[11]. With too few points it changes nothing and
   * returns false.
   */
  public final boolean learn() {
    final short[] stats = Game.players[0].stats;
    if (stats[11] < cost()) {
      return false;
    }
    stats[11] -= cost();
    learned = true;
    level = 1;
    return true;
  }

  // back to level 1, the skill points of the higher levels returned
  public final void reset() {
    // At level 1 nothing is returned, since (1 - 1) * cost() is 0.
    Game.players[0].stats[11] += (level - 1) * cost();
    level = 1;
  }

  public final int cost() {
    return GameData.skillTable[index][6];
  }

  public final int icon() {
    return GameData.skillTable[index][0];
  }

  public final String name() {
    return GameData.skillTexts[index][0];
  }

  public final String description() {
    return GameData.skillTexts[index][1];
  }

  public final int hintIndex() {
    return index;
  }
}
