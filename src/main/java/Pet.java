public final class Pet
{
  // [0] level, [6] attack, [7] defence, [15]/[16] value/max of the bar, [27] critical given to the hero at half HP or less
  public short[] stats = new short[34];
  public boolean[] skillEnabled = new boolean[22];
  public short action;

  public Pet() {
    stats[0] = 1;
    stats[6] = 8;
    stats[7] = 4;
    stats[15] = stats[16] = 100;
    stats[27] = 10;
  }

  public final void enableSkill(final int index) {
    skillEnabled[index] = true;
  }

  public final void disableSkill(final int index) {
    skillEnabled[index] = false;
  }

  public final void setAction(final short action) {
    this.action = action;
  }
}
