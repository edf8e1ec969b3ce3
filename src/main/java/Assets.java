import javax.microedition.lcdui.Image;

/**
 * The images every GameScreen draws with, loaded once by GameScreen's loaders.
 */
public final class Assets {
   // The raw bytes of the 26 resources, freed once the images are built.
   static byte[][] resourceBytes;
   // Set once every image is built; the loaders then do nothing.
   static int loaded;
   // One flag per group of resources the start loads with loadResourceGroup.
   static byte[] loadedFlags = new byte[5];
   static Image[][] playerSprites;
   static Image[][] enemySprites;
   static Image[][] weaponSprites;
   static Image[] backgroundSprites;
   static Image[] midgroundSprites;
   static Image[] groundSprites;
   static Image[] hudSprites;
   static Image[] effectSprites;
   static Image[] itemSprites;

   private Assets() {
   }
}
