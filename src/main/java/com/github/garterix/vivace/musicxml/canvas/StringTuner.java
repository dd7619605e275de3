/*
 * Turns a stream of pitch readings into a short, ranked list of candidate string and cents
 * positions, using a six-row lookup table. Each onSample call finds which row of
 * STRING_FREQUENCIES brackets the detected frequency and turns its place in that row into an
 * offset around the middle entry. It then either raises the count of the FretPosition with the
 * same string and offset or adds a new one. updateHit and the failure branch of onSample both drop
 * entries not refreshed within 1000 ms, and updateHit also trims the sorted list to about six
 * entries. getStrongestHit reads the front of that list, and when its count is still small it
 * blends in nearby offsets on the same string; all methods share the one hits list created in the
 * constructor.
 */
package com.github.garterix.vivace.musicxml.canvas;

import com.renvoza.guitartuner.AudioSample;
import com.renvoza.guitartuner.data.SampleData;
import com.github.garterix.vivace.musicxml.pitch.ACCTunnerManager;
import com.github.garterix.vivace.musicxml.model.FretPosition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements the tuner callback: samples are pushed in through onSample, and results are pulled
 * out through getStrongestHit.
 */
public class StringTuner implements ACCTunnerManager.TunerListener {


    /**
     * Candidates keyed by the pair (stringIndex, centsOffset). updateHit raises the count of an
     * existing entry instead of adding a new one, so each pair appears at most once. The list is
     * re-sorted after each count change or insertion, so index 0 is the front candidate.
     */
    private List<FretPosition> hits;
    private int maxHits;

    /**
     * Six rows of 101 values, indexed 0 to 100, with values rising along each row; the code treats
     * index 50 as zero offset, so index i stands for an offset of i - 50. Row 0 holds the highest
     * values and row 5 the lowest, and the row ranges do not overlap, so at most one else-if
     * branch in onSample can match.
     */
    public static final float STRING_FREQUENCIES[][] = new float[][]{
            {320.2435f,320.4285f,320.6137f,320.7989f,320.9843f,321.1697f,321.3553f,321.541f,321.7268f,321.9127f,322.0987f,322.2848f,322.471f,322.6573f,322.8438f,323.0303f,323.2169f,323.4037f,323.5906f,323.7776f,323.9646f,324.1518f,324.3391f,324.5265f,324.714f,324.9016f,325.0894f,325.2772f,325.4652f,325.6532f,325.8414f,326.0297f,326.218f,326.4065f,326.5951f,326.7838f,326.9727f,327.1616f,327.3506f,327.5398f,327.729f,327.9184f,328.1079f,328.2975f,328.4872f,328.6769f,328.8669f,329.0569f,329.247f,329.4373f,329.6276f,329.8181f,330.0086f,330.1993f,330.3901f,330.581f,330.772f,330.9631f,331.1544f,331.3457f,331.5372f,331.7287f,331.9204f,332.1122f,332.3041f,332.4961f,332.6882f,332.8804f,333.0728f,333.2652f,333.4578f,333.6505f,333.8433f,334.0362f,334.2292f,334.4223f,334.6155f,334.8089f,335.0023f,335.1959f,335.3896f,335.5833f,335.7773f,335.9713f,336.1654f,336.3596f,336.554f,336.7484f,336.943f,337.1377f,337.3325f,337.5274f,337.7224f,337.9176f,338.1128f,338.3082f,338.5037f,338.6992f,338.895f,339.0908f,339.2867f},
            {239.9115f,240.0501f,240.1888f,240.3276f,240.4665f,240.6054f,240.7445f,240.8836f,241.0228f,241.162f,241.3014f,241.4408f,241.5803f,241.7199f,241.8595f,241.9993f,242.1391f,242.279f,242.419f,242.5591f,242.6992f,242.8395f,242.9798f,243.1202f,243.2607f,243.4012f,243.5419f,243.6826f,243.8234f,243.9643f,244.1052f,244.2463f,244.3874f,244.5286f,244.6699f,244.8113f,244.9527f,245.0943f,245.2359f,245.3776f,245.5194f,245.6612f,245.8032f,245.9452f,246.0873f,246.2295f,246.3718f,246.5141f,246.6566f,246.7991f,246.9417f,247.0844f,247.2271f,247.37f,247.5129f,247.6559f,247.799f,247.9422f,248.0855f,248.2288f,248.3723f,248.5158f,248.6594f,248.803f,248.9468f,249.0906f,249.2346f,249.3786f,249.5227f,249.6668f,249.8111f,249.9554f,250.0999f,250.2444f,250.389f,250.5337f,250.6784f,250.8233f,250.9682f,251.1132f,251.2583f,251.4035f,251.5487f,251.6941f,251.8395f,251.985f,252.1306f,252.2763f,252.422f,252.5679f,252.7138f,252.8599f,253.006f,253.1522f,253.2984f,253.4448f,253.5912f,253.7378f,253.8844f,254.0311f,254.1778f},
            {190.4178f,190.5279f,190.638f,190.7481f,190.8583f,190.9686f,191.0789f,191.1894f,191.2998f,191.4104f,191.521f,191.6316f,191.7424f,191.8531f,191.964f,192.0749f,192.1859f,192.297f,192.4081f,192.5192f,192.6305f,192.7418f,192.8531f,192.9646f,193.0761f,193.1876f,193.2993f,193.4109f,193.5227f,193.6345f,193.7464f,193.8584f,193.9704f,194.0824f,194.1946f,194.3068f,194.4191f,194.5314f,194.6438f,194.7563f,194.8688f,194.9814f,195.0941f,195.2068f,195.3196f,195.4324f,195.5453f,195.6583f,195.7714f,195.8845f,195.9977f,196.1109f,196.2243f,196.3376f,196.4511f,196.5646f,196.6782f,196.7918f,196.9055f,197.0193f,197.1331f,197.247f,197.361f,197.4751f,197.5892f,197.7033f,197.8176f,197.9319f,198.0462f,198.1606f,198.2751f,198.3897f,198.5043f,198.619f,198.7338f,198.8486f,198.9635f,199.0785f,199.1935f,199.3086f,199.4238f,199.539f,199.6543f,199.7697f,199.8851f,200.0006f,200.1161f,200.2318f,200.3475f,200.4632f,200.5791f,200.6949f,200.8109f,200.9269f,201.043f,201.1592f,201.2754f,201.3917f,201.5081f,201.6245f,201.741f},
            {142.6522f,142.7347f,142.8171f,142.8997f,142.9822f,143.0648f,143.1475f,143.2302f,143.313f,143.3958f,143.4786f,143.5615f,143.6445f,143.7275f,143.8105f,143.8936f,143.9768f,144.06f,144.1432f,144.2265f,144.3098f,144.3932f,144.4766f,144.5601f,144.6436f,144.7272f,144.8108f,144.8945f,144.9782f,145.062f,145.1458f,145.2297f,145.3136f,145.3976f,145.4816f,145.5656f,145.6497f,145.7339f,145.8181f,145.9024f,145.9867f,146.071f,146.1554f,146.2399f,146.3244f,146.4089f,146.4935f,146.5782f,146.6629f,146.7476f,146.8324f,146.9172f,147.0021f,147.0871f,147.1721f,147.2571f,147.3422f,147.4273f,147.5125f,147.5977f,147.683f,147.7683f,147.8537f,147.9392f,148.0246f,148.1102f,148.1958f,148.2814f,148.3671f,148.4528f,148.5386f,148.6244f,148.7103f,148.7962f,148.8822f,148.9682f,149.0543f,149.1404f,149.2266f,149.3128f,149.3991f,149.4854f,149.5718f,149.6582f,149.7447f,149.8312f,149.9178f,150.0044f,150.091f,150.1778f,150.2646f,150.3514f,150.4382f,150.5252f,150.6122f,150.6992f,150.7863f,150.8734f,150.9606f,151.0478f,151.1351f},
            {106.8684f,106.9302f,106.992f,107.0538f,107.1156f,107.1775f,107.2394f,107.3014f,107.3634f,107.4254f,107.4875f,107.5496f,107.6118f,107.674f,107.7362f,107.7984f,107.8607f,107.923f,107.9854f,108.0478f,108.1102f,108.1727f,108.2352f,108.2977f,108.3603f,108.4229f,108.4855f,108.5482f,108.611f,108.6737f,108.7365f,108.7993f,108.8622f,108.9251f,108.988f,109.051f,109.114f,109.1771f,109.2402f,109.3033f,109.3664f,109.4296f,109.4929f,109.5561f,109.6194f,109.6828f,109.7461f,109.8095f,109.873f,109.9365f,110.0f,110.0636f,110.1272f,110.1908f,110.2545f,110.3182f,110.3819f,110.4457f,110.5095f,110.5734f,110.6372f,110.7012f,110.7651f,110.8291f,110.8932f,110.9573f,111.0214f,111.0855f,111.1497f,111.2139f,111.2782f,111.3425f,111.4068f,111.4712f,111.5356f,111.6f,111.6645f,111.729f,111.7936f,111.8582f,111.9228f,111.9875f,112.0522f,112.117f,112.1817f,112.2466f,112.3114f,112.3763f,112.4412f,112.5062f,112.5712f,112.6363f,112.7013f,112.7665f,112.8316f,112.8968f,112.962f,113.0273f,113.0926f,113.158f,113.2234f},
            {80.0609f,80.1071f,80.1534f,80.1997f,80.2461f,80.2924f,80.3388f,80.3852f,80.4317f,80.4782f,80.5247f,80.5712f,80.6177f,80.6643f,80.7109f,80.7576f,80.8042f,80.8509f,80.8976f,80.9444f,80.9912f,81.038f,81.0848f,81.1316f,81.1785f,81.2254f,81.2723f,81.3193f,81.3663f,81.4133f,81.4604f,81.5074f,81.5545f,81.6016f,81.6488f,81.696f,81.7432f,81.7904f,81.8377f,81.8849f,81.9323f,81.9796f,82.027f,82.0744f,82.1218f,82.1692f,82.2167f,82.2642f,82.3118f,82.3593f,82.4069f,82.4545f,82.5022f,82.5498f,82.5975f,82.6452f,82.693f,82.7408f,82.7886f,82.8364f,82.8843f,82.9322f,82.9801f,83.028f,83.076f,83.124f,83.1721f,83.2201f,83.2682f,83.3163f,83.3644f,83.4126f,83.4608f,83.509f,83.5573f,83.6056f,83.6539f,83.7022f,83.7506f,83.799f,83.8474f,83.8958f,83.9443f,83.9928f,84.0413f,84.0899f,84.1385f,84.1871f,84.2357f,84.2844f,84.3331f,84.3819f,84.4306f,84.4794f,84.5282f,84.577f,84.6259f,84.6748f,84.7237f,84.7727f,84.8217f},
    };

    /**
     * Entry r names row r of STRING_FREQUENCIES, while onSample stores stringIndex as r + 1, so a
     * stored entry corresponds to STRING_NAMES[stringIndex - 1].
     */
    public static final String[] STRING_NAMES = new String[]{"E4","B3","G3","D3","A2","E2"};

    public StringTuner(){
        initHits();
    }

    /**
     * Looks for an entry with the same string and offset. On a match it adds one to the count,
     * refreshes the time and keeps the smaller of the stored and new amplitudes. In the same pass
     * it drops non-matching entries older than 1000 ms and trims the tail of the list. Returns
     * true when nothing matched, which tells onSample to add a new entry; the sample argument is
     * not read here.
     */
    private boolean updateHit(AudioSample sample, SampleData data, int stringIndex, int centsOffset) {

        boolean hit = true;
        List<FretPosition> toRemove = new ArrayList<>();
        // One timestamp serves the whole pass, so every age test and the refreshed time use the
        // same instant.
        long time = System.currentTimeMillis();
        for(int index = 0; index < hits.size(); index++){
            FretPosition current = hits.get(index);

            if(current.getStringIndex() == stringIndex && current.getCentsOffset() == centsOffset){
                current.setCount(current.getCount() + 1);
                if(current.getAmplitude() > data.getAmplitude()){
                    current.setAmplitude(data.getAmplitude());
                }
                current.setTime(time);
                hit = false;
            } else if((time - current.getTime()) > 1000){
                toRemove.add(current);
            }

            // Keep only the first few entries of the sorted list
            if(index > 5 || (index > 4 && hit)){
                toRemove.add(current);
            }
        }
        // Removing after the loop keeps the indexes used by the trimming rule stable; removing
        // inside the loop would shift later entries down while they are being walked.
        hits.removeAll(toRemove);

        // A changed count can change the order, so the list is re-sorted here; when nothing
        // matched, onSample sorts after adding the new entry.
        if(!hit){
            Collections.sort(hits);
        }

        return hit;
    }

    private void initHits(){
        hits = new ArrayList<>();
        maxHits = 6;
    }

    /**
     * Nothing is reset on start, so entries from an earlier session remain until clearHits or the
     * 1000 ms pruning removes them.
     */
    @Override
    public void onStart() {

    }


    @Override
    public void onSample(AudioSample sampleData, SampleData data) {

        // A value of -1 in either frequency field counts as a failed sample, which skips matching
        // and goes straight to the stale-entry pruning at the end.
        boolean failure = -1 == sampleData.getFrequency() || -1 == sampleData.getFqAtMaxSpectrum();

        if(!failure){

            // Only getFrequency drives the match; getFqAtMaxSpectrum is read only in the failure
            // test above.
            float fq = (float) sampleData.getFrequency();

            // -1 means no row matched. A matched row r stores r + 1. centsOffset stays 0 when fq
            // lies between entries 49 and 51 inclusive; on row 0, for example, 329.7 gives 0.
            int stringIndex = -1;
            int centsOffset = 0;
            // Both bounds are strict, so a frequency exactly equal to entry 0 or entry 100 of a
            // row matches no branch and is handled as a failure.
            if(STRING_FREQUENCIES[0][0] < fq && fq < STRING_FREQUENCIES[0][100]){
                //Possible hit on string 0
                stringIndex = 1;

                // Below entry 49, the loop takes the first entry above fq and uses its index minus
                // 50, which rounds toward zero. Example: fq = 321.0 lies between entries 4 and 5
                // of row 0, so i = 5 and centsOffset = -45. The loop always breaks, because entry
                // 49 is above fq.
                if(STRING_FREQUENCIES[0][49] > fq){

                    //A lower quarter of tone preceding
                    for( int i = 1; i < 50; i++){
                        if(STRING_FREQUENCIES[0][i] > fq) {
                            centsOffset = i - 50;
                            break;
                        }
                    }

                }else  if(STRING_FREQUENCIES[0][51] < fq) {
                    //A greater quarter of tone preceding
                    for( int i = 49; i > 0; i--){
                        // Above entry 51, the scan runs down from entry 99 and stops at the first
                        // entry below fq, again rounding toward zero. Example: fq = 330.0 lies
                        // between entries 51 and 52 of row 0, so i = 1 and centsOffset = 1; a
                        // value above entry 99 gives 49.
                        if(STRING_FREQUENCIES[0][i+50]<fq) {
                            centsOffset = i;
                            break;
                        }
                    }

                }

            } else if(STRING_FREQUENCIES[1][0] < fq && fq < STRING_FREQUENCIES[1][100]){
                //Possible hit on string 1
                stringIndex = 2;
                // Same two-sided search on row 1; across all rows the offsets range from -49 to
                // 49.
                if(STRING_FREQUENCIES[1][49] > fq){

                    //A lower quarter of tone preceding
                    for( int i = 1; i < 50; i++){
                        if(STRING_FREQUENCIES[1][i] > fq) {
                            centsOffset = i-50;
                            break;
                        }
                    }

                }else  if(STRING_FREQUENCIES[1][51] < fq) {
                    //A greater quarter of tone preceding
                    for( int i = 49; i > 0; i--){
                        if(STRING_FREQUENCIES[1][i+50]<fq) {
                            centsOffset = i;
                            break;
                        }
                    }

                }

            }else if(STRING_FREQUENCIES[2][0] < fq && fq < STRING_FREQUENCIES[2][100]){
                //Possible hit on string 2
                stringIndex = 3;
                if(STRING_FREQUENCIES[2][49] > fq){

                    //A lower quarter of tone preceding
                    for( int i = 1; i < 50; i++){
                        if(STRING_FREQUENCIES[2][i] > fq) {
                            centsOffset = i-50;
                            break;
                        }
                    }

                }else  if(STRING_FREQUENCIES[2][51] < fq) {
                    //A greater quarter of tone preceding
                    for( int i = 49; i > 0; i--){
                        if(STRING_FREQUENCIES[2][i+50]<fq) {
                            centsOffset = i;
                            break;
                        }
                    }

                }

            }else if(STRING_FREQUENCIES[3][0] < fq && fq < STRING_FREQUENCIES[3][100]){
                //Possible hit on string 3
                stringIndex = 4;
                if(STRING_FREQUENCIES[3][49] > fq){

                    //A lower quarter of tone preceding
                    for( int i = 1; i < 50; i++){
                        if(STRING_FREQUENCIES[3][i] > fq) {
                            centsOffset = i-50;
                            break;
                        }
                    }

                }else  if(STRING_FREQUENCIES[3][51] < fq) {
                    //A greater quarter of tone preceding
                    for( int i = 49; i > 0; i--){
                        if(STRING_FREQUENCIES[3][i+50]<fq) {
                            centsOffset = i;
                            break;
                        }
                    }

                }

            }else if(STRING_FREQUENCIES[4][0] < fq && fq < STRING_FREQUENCIES[4][100]){
                //Possible hit on string 4
                stringIndex = 5;
                if(STRING_FREQUENCIES[4][49] > fq){

                    //A lower quarter of tone preceding
                    for( int i = 1; i < 50; i++){
                        if(STRING_FREQUENCIES[4][i] > fq) {
                            centsOffset = i-50;
                            break;
                        }
                    }

                }else  if(STRING_FREQUENCIES[4][51] < fq) {
                    //A greater quarter of tone preceding
                    for( int i = 49; i > 0; i--){
                        // Example on row 4: fq = 110.2 is above entry 51, and the downward scan
                        // stops at entry 53, the first entry below fq, which gives centsOffset =
                        // 3.
                        if(STRING_FREQUENCIES[4][i+50]<fq) {
                            centsOffset = i;
                            break;
                        }
                    }

                }

            }else if(STRING_FREQUENCIES[5][0] < fq && fq < STRING_FREQUENCIES[5][100]){
                //Possible hit on string 5
                stringIndex = 6;
                if(STRING_FREQUENCIES[5][49] > fq){

                    //A lower quarter of tone preceding
                    for( int i = 1; i < 50; i++){
                        // Example on row 5: fq = 82.0 is below entry 49, and entry 42 is the first
                        // entry above it, so centsOffset = 42 - 50 = -8.
                        if(STRING_FREQUENCIES[5][i] > fq) {
                            centsOffset = i-50;
                            break;
                        }
                    }

                }else  if(STRING_FREQUENCIES[5][51] < fq) {
                    //A greater quarter of tone preceding
                    for( int i = 49; i > 0; i--){
                        if(STRING_FREQUENCIES[5][i+50]<fq) {
                            centsOffset = i;
                            break;
                        }
                    }

                }
            }

            // When no row brackets fq, the sample is handled like a failed reading, so stale
            // entries are still pruned below.
            if(stringIndex == -1){
                failure = true;
            }else{
                // When a matching entry exists, updateHit has already counted this sample; only
                // when it returns true is a new entry built here, with count 1 and the sample's
                // amplitude.
                boolean hit = updateHit(sampleData, data, stringIndex, centsOffset);
                if(hit){
                    FretPosition position = new FretPosition();
                    position.setCount(1);
                    position.setStringIndex(stringIndex);
                    position.setCentsOffset(centsOffset);
                    position.setAmplitude(data.getAmplitude());
                    position.setTime(System.currentTimeMillis());

                    hits.add(position);
                    // Sorting happens here because updateHit does not sort when it finds no match.
                    Collections.sort(hits);
                }
            }
        }

        // Successful samples age out entries inside updateHit. This branch does the same when the
        // sample failed or matched no row, so entries from an earlier note still expire. Entries
        // are neither counted nor trimmed here.
        if(failure && hits.size() > 0){
            //Remove the serial hits of an old note
            long time = System.currentTimeMillis();
            List<FretPosition> toRemove = new ArrayList<>();
            for(FretPosition position : hits){
                if((time - position.getTime()) > 1000){
                    toRemove.add(position);
                }
            }
            hits.removeAll(toRemove);
        }

    }

    /**
     * Stopping leaves hits untouched, so getStrongestHit can still be read after the tuner stops.
     */
    @Override
    public void onStop() {

    }

    /**
     * Returns the first entry in sort order, or null when the list is empty. When that entry has
     * fewer than 5 counts, it merges in entries on the same string within 10 cents. The merged
     * count and weighted offset are returned in a new entry, so the stored list is not changed.
     */
    public FretPosition getStrongestHit(){
        FretPosition result = null;
        if(hits.size() > 0){
            result = hits.get(0);
            // Offsets are weighted by their counts, so readings that recur more often pull the
            // average harder.
            int sum = result.getCentsOffset() * result.getCount();
            int count = result.getCount();

            // With a count of 5 or more, the stored front entry itself is returned rather than a
            // copy, so any change a caller makes to it reaches the hits list.
            if(result.getCount() < 5){
                for(int index = 1; index < hits.size(); index++) {
                    FretPosition position = hits.get(index);

                    // Each entry is compared with the front entry, not with the running average,
                    // and must be on the same string. Example: a front offset of -4 with count 3
                    // plus an offset of -8 with count 1 gives sum -20 and count 4.
                    if (result.getStringIndex() == position.getStringIndex() && Math.abs(result.getCentsOffset() - position.getCentsOffset()) <= 10) {
                        sum += position.getCentsOffset() * position.getCount();
                        count += position.getCount();
                    }
                }

                // The merged entry takes its string, amplitude and time from the front entry, and
                // only count and offset are blended; the example above gives count 4 and offset
                // -20 / 4 = -5.
                FretPosition merged = new FretPosition();
                merged.setStringIndex(result.getStringIndex());
                merged.setAmplitude(result.getAmplitude());
                merged.setTime(result.getTime());
                merged.setCount(count);
                // Integer division truncates toward zero, so -10 / 4 gives -2. The merged values
                // go into a copy, so repeated calls give the same result.
                merged.setCentsOffset(sum / count);
                result = merged;
            }
        }
        return result;
    }

    /**
     * Empties the list in place, so later samples keep adding to the same list object, and
     * getStrongestHit returns null until a new entry arrives.
     */
    public void clearHits(){
        if (hits != null)
            hits.clear();
    }
}
