package icecube.analysis.fat;

/*
 * RETT Analysis 
 *
 * Helper class for parsing ATWD waveform formats
 *
 */

class ATWDFormat  
{
   boolean shortWords = false;
   int     wsel = 0;

   /**
    * Sample counts for wsel 1..4; index 0 is the no-waveform case and gives 0 samples.
    */
   static int[] stab = { 0, 32, 64, 16, 128 }; // Helper array

   // Constructor.  Takes the appropriate nibble as an argument
   // and constructs the format based on its data.

   public ATWDFormat(int formatNybble)
   {
       // Bit 0 marks a waveform as present, bit 1 selects 16-bit samples, and bits 2-3 choose the
       // length, e.g. nibble 0x7 gives 16-bit words and 64 samples.
       if ((formatNybble & 1) == 0) return;       // No waveform
       if ((formatNybble & 2) != 0) shortWords = true;
       wsel = (formatNybble >> 2) + 1;
   }

   // Return the number of samples described by this waveform format

   public int numSamples()
   {
       return stab[wsel];
   }
}
