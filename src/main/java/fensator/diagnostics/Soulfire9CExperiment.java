/*
 * Builds a scripted arena around one soulfire dragon, a fake-player owner and, in one scenario, a
 * husk victim. It samples the dragon every tick and writes the samples to a JSON Lines file. start
 * checks the scenario name and lays a 48 by 48 stone floor before it builds a Session. Callers
 * then call step once per tick to apply that tick's timed stimuli, record one row and update
 * running counters. They call finish once at the end to export the file and remove the entities.
 * All counters and previous-tick values live in the Session, so they only make sense across
 * consecutive step calls.
 */
package fensator.diagnostics;

import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.fml.loading.FMLPaths;

import fensator.player.QueenDataCapability;
import fensator.registry.HungryCraftEntities;
import fensator.soulfire.SoulfireDragonEntity;
import fensator.soulfire.SoulfireOrders;

public final class Soulfire9CExperiment {
    /**
     * These are the names start accepts. The constructor and step compare the scenario against
     * these exact literals, so any other string gets only the common setup and the follow order.
     */
    public static final String[] SCENARIOS = {"follow_reversal", "attack_reversal", "blocked_recovery", "height_follow", "air_transitions"};
    /**
     * This is the number of step calls in one run. The game tests stop stepping once tick reaches
     * it and export at exactly that tick.
     */
    public static final int DURATION = 360;

    public static final class Session {
        public final String scenario;
        public final SoulfireDragonEntity dragon;
        public final ServerPlayer owner;
        public final UUID uuid;
        /**
         * step increments tick before doing anything else, so the first sample is tick 1 and a
         * stimulus at 120 happens on the 120th call.
         */
        public volatile int tick;
        public final BlockPos origin;
        private Husk target;
        private final List<String> rows = new ArrayList<>();
        private float previousBody;
        private float previousHead;
        private double previousStep;
        private Object previousPath;
        /**
         * This starts empty, so the first sampled state always differs from it; step ignores that
         * first difference through its tick>1 guard.
         */
        private String previousState = "";
        public int reversals;
        public int stateChanges;
        public int pathChanges;
        public int nullPathTicks;
        public int conflictTicks;
        public int acquiredTicks;
        /**
         * This is counted only in blocked_recovery and only before tick 160, when the wall is
         * still closed.
         */
        public int unreachableBeforeOpening;
        public double maxBodyStep;
        public double maxHeadStep;
        public double startDistance;
        public double endDistance;
        public double endHeightDifference;
        public int softAccepted;
        public String output;

        /**
         * The order of setup matters. The owner is added to the level before beginContract binds
         * the dragon to it, and the dragon is spawned before the brood selection uses its uuid.
         * The scenario branches then override positions and orders. startDistance is measured
         * again wherever the owner or dragon is moved, so it reflects the scenario's real starting
         * gap.
         */
        private Session(ServerLevel level, BlockPos origin, String scenario) {
            this.scenario=scenario; this.origin=origin;
            // substring(0,8) needs a scenario of at least eight characters. Every listed name
            // meets this, and so does every probe name, because the probe adds a nine-character
            // prefix.
            owner=FakePlayerFactory.get(level,new GameProfile(UUID.randomUUID(),"R9C_"+scenario.substring(0,8)));
            owner.m_146884_(point(34,1,24)); owner.m_6853_(true);
            // The owner is added only when the level lookup returns null, so an entity that is
            // already present is not added a second time.
            if(level.m_8791_(owner.m_20148_())==null)level.m_7967_(owner);
            dragon=HungryCraftEntities.SOULFIRE_DRAGON.get().m_20615_(level);
            dragon.setStage(2); dragon.m_146884_(point(10,1,24));
            dragon.m_146922_(-90f); dragon.f_20883_=-90f;
            dragon.beginContract(owner.m_20148_(),level.m_46467_()+2400L); level.m_7967_(dragon); uuid=dragon.m_20148_();
            dragon.followOrder();
            // This narrows the owner's brood selection to this dragon alone; the soft rally in
            // blocked_recovery acts on that selection.
            QueenDataCapability.get(owner).ifPresent(data->data.broodSelection().selectOnly(List.of(uuid)));
            startDistance=dragon.m_20270_(owner);
            // blocked_recovery closes the full wall at x=12, between the dragon at x=10 and the
            // owner at x=34. It then holds the dragon in place and stores how many dragons
            // followHere accepted; the game test expects exactly 1.
            if(scenario.equals("blocked_recovery"))wall(true);
            if(scenario.equals("blocked_recovery")){
                dragon.holdAt(dragon.m_20183_());
                softAccepted=SoulfireOrders.followHere(owner);
            }
            // The owner stands on the platform at y=11, ten blocks above the dragon's start at
            // y=1.
            if(scenario.equals("height_follow")){
                platform(); owner.m_146884_(point(18,11,24)); owner.m_6853_(true);
                startDistance=dragon.m_20270_(owner);
            }
            // A husk spawns at x=30, seven blocks up, and the dragon gets its hunt order; step
            // later moves this husk to force the two reversals.
            if(scenario.equals("attack_reversal")){
                target=EntityType.f_20458_.m_20615_(level); target.m_146884_(point(30,7,24));
                target.m_21557_(true); target.m_21051_(Attributes.f_22276_).m_22100_(10000);
                target.m_21153_(10000); target.m_20242_(true); level.m_7967_(target); dragon.huntOrder();
            }
            // The dragon starts flying and hovering at y=9, eight blocks from the grounded owner
            // along x.
            if(scenario.equals("air_transitions")){
                dragon.m_146884_(point(20,9,24)); dragon.setFlying(true); dragon.setHovering(true);
                owner.m_146884_(point(28,1,24)); owner.m_6853_(true);
                startDistance=dragon.m_20270_(owner);
            }
            // Seeding these from the spawned dragon makes the first step's deltas measure change
            // since spawn, not change from zero.
            previousBody=dragon.f_20883_; previousHead=dragon.f_20885_;
            if(SoulfireDiagnostics.AVAILABLE)SoulfireDiagnostics.enable(SoulfireDiagnostics.Side.SERVER,uuid);
        }

        /**
         * This turns arena offsets into world coordinates and centres x and z on the block. For
         * example, with an origin of (100,64,200), point(10,1,24) gives (110.5,65,224.5).
         */
        public Vec3 point(double x,double y,double z){
            return new Vec3(origin.m_123341_()+x+.5,origin.m_123342_()+y,origin.m_123343_()+z+.5);
        }

        // Stone wall at x=12; when open, a gap is left between z=18 and z=30.
        private void wall(boolean closed){
            // The wall covers z 0 to 47 and y 1 to 9. When it is not closed, z 18 through 30
            // inclusive are set to the other block, which leaves a 13-block-wide opening.
            for(int z=0;z<48;z++) for(int y=1;y<10;y++)
                dragon.m_9236_().m_7731_(origin.m_7918_(12,y,z),
                    closed||z<18||z>30?Blocks.f_50069_.m_49966_():Blocks.f_50016_.m_49966_(),3);
        }

        /**
         * This lays a 6 by 7 stone slab at y=10 over x 16 to 21 and z 21 to 27, so the owner
         * placed at point(18,11,24) stands on it.
         */
        private void platform(){
            for(int x=16;x<=21;x++) for(int z=21;z<=27;z++)
                dragon.m_9236_().m_7731_(origin.m_7918_(x,10,z),Blocks.f_50069_.m_49966_(),3);
        }

        /**
         * Stimuli scheduled for the new tick are applied before sampling, so the row for tick 120
         * already shows the moved owner or victim. The counters are then updated from the
         * differences with the previous tick.
         */
        public void step(){
            tick++; String stimulus="none";
            if(scenario.equals("follow_reversal")){
                if(tick==120){owner.m_146884_(point(2,1,24)); owner.m_6853_(true); stimulus="owner_reversed";}
                if(tick==240){owner.m_146884_(point(34,1,32)); owner.m_6853_(true); stimulus="owner_corner";}
            }
            if(scenario.equals("attack_reversal")){
                if(tick==120){target.m_146884_(point(2,7,24)); stimulus="victim_reversed";}
                if(tick==240){target.m_146884_(point(30,7,32)); stimulus="victim_corner";}
            }
            // Opening the gap at tick 160 also closes the window in which unreachable paths are
            // counted.
            if(scenario.equals("blocked_recovery")&&tick==160){wall(false); stimulus="wall_gap_opened";}
            if(scenario.equals("air_transitions")){
                // In this scenario the owner rises into the air near the dragon at tick 20, moves
                // far at 120 and returns to the ground at 200. The dragon is then given HOLD at
                // 240, MOVE at 280 and FOLLOW at 320.
                if(tick==20){owner.m_146884_(point(28,11,24)); owner.m_6853_(false); stimulus="owner_air_same_order";}
                if(tick==120){owner.m_146884_(point(44,11,24)); owner.m_6853_(false); stimulus="owner_air_far";}
                if(tick==200){owner.m_146884_(point(28,1,24)); owner.m_6853_(true); stimulus="owner_ground";}
                if(tick==240){dragon.holdAt(dragon.m_20183_()); stimulus="HOLD";}
                if(tick==280){dragon.setMoveTo(BlockPos.m_274446_(point(42,9,24)),9001); stimulus="MOVE";}
                if(tick==320){dragon.followOrder(); stimulus="FOLLOW";}
            }
            if(SoulfireDiagnostics.AVAILABLE&&(tick==60||tick==180))
                SoulfireDiagnostics.capture(SoulfireDiagnostics.Side.SERVER);
            JsonObject row=SoulfireDiagnostics.state(dragon);
            row.addProperty("scenario",scenario); row.addProperty("sample",tick); row.addProperty("stimulus",stimulus);
            row.add("ownerPosition",SoulfireDiagnostics.vector(owner.m_20182_()));
            row.addProperty("ownerResolved",dragon.m_269323_()!=null);
            row.addProperty("distanceToOwner",dragon.m_20270_(owner));
            row.add("victimPosition",target==null?null:SoulfireDiagnostics.vector(target.m_20182_()));
            row.addProperty("victimUuid",target==null?"none":target.m_20148_().toString());
            row.addProperty("actualTarget",dragon.m_5448_()==null?"none":dragon.m_5448_().m_20148_().toString());
            row.add("moveOrderTarget",SoulfireDiagnostics.vector(dragon.getMoveTarget()));
            row.addProperty("flightActive",dragon.isFlightActive());
            PathNavigation nav=dragon.m_21573_(); Path path=nav.m_26570_();
            row.addProperty("navigationType",nav.getClass().getSimpleName());
            row.addProperty("navigationDone",nav.m_26571_());
            row.addProperty("pathIdentity",path==null?0:System.identityHashCode(path));
            row.addProperty("pathCanReach",path!=null&&path.m_77403_());
            // These are ticks before the opening where a path exists but cannot reach its target;
            // the game test needs more than 10 of them.
            if(scenario.equals("blocked_recovery")&&tick<160&&path!=null&&!path.m_77403_())unreachableBeforeOpening++;
            row.addProperty("pathNodes",path==null?0:path.m_77398_());
            // A value of -1 marks a tick with no path, which keeps it apart from a real index of
            // 0.
            row.addProperty("pathIndex",path==null?-1:path.m_77399_());
            row.addProperty("pathTarget",path==null?"none":path.m_77406_().m_123344_());
            MoveControl move=dragon.m_21566_();
            row.addProperty("moveHasWanted",move.m_24995_());
            row.add("controlWanted",SoulfireDiagnostics.vector(new Vec3(move.m_25000_(),move.m_25001_(),move.m_25002_())));
            double bodyStep=Mth.m_14177_(dragon.f_20883_-previousBody),headStep=Mth.m_14177_(dragon.f_20885_-previousHead);
            row.addProperty("bodyStep",bodyStep); row.addProperty("headStep",headStep);
            // Ticks 1 to 4 still write bodyStep and headStep into their rows, but they do not feed
            // the maxima or the reversal count.
            if(tick>4){
                maxBodyStep=Math.max(maxBodyStep,Math.abs(bodyStep));
                maxHeadStep=Math.max(maxHeadStep,Math.abs(headStep));
                // A reversal is a body turn whose sign flips between consecutive ticks.
                if(Math.abs(bodyStep)>.1&&Math.abs(previousStep)>.1&&bodyStep*previousStep<0)reversals++;
            }
            // previousStep is updated on every tick, including the first four, so tick 5 can
            // already count a reversal against the step recorded at tick 4.
            previousBody=dragon.f_20883_; previousHead=dragon.f_20885_; previousStep=bodyStep;
            // Paths are compared by reference. At tick 1 any non-null path counts as a change,
            // because previousPath starts out null.
            if(path!=previousPath)pathChanges++; previousPath=path;
            if(path==null)nullPathTicks++;
            // These are ticks where landing and hovering are both true; the air_transitions test
            // requires zero of them.
            if(dragon.isLanding()&&dragon.isHovering())conflictTicks++;
            if(target!=null&&dragon.m_5448_()==target)acquiredTicks++;
            // The state is the flying, hovering and landing flags joined with slashes, for example
            // "true/true/false".
            String state=dragon.isFlying()+"/"+dragon.isHovering()+"/"+dragon.isLanding();
            if(!state.equals(previousState)&&tick>1)stateChanges++; previousState=state;
            // endDistance and endHeightDifference are overwritten on every tick, so after the last
            // step they hold the final tick's values. A positive height difference means the owner
            // is higher than the dragon.
            rows.add(row.toString()); endDistance=dragon.m_20270_(owner);
            endHeightDifference=owner.m_20186_()-dragon.m_20186_();
        }

        /**
         * finish writes this object as the first line of the file, ahead of the per-tick rows;
         * samples equals the number of step calls made.
         */
        public JsonObject summary(){
            JsonObject o=new JsonObject(); o.addProperty("scenario",scenario); o.addProperty("uuid",uuid.toString());
            o.addProperty("samples",rows.size()); o.addProperty("bodyReversals",reversals);
            o.addProperty("maxBodyStep",maxBodyStep); o.addProperty("maxHeadStep",maxHeadStep);
            o.addProperty("stateChanges",stateChanges); o.addProperty("pathObjectChanges",pathChanges);
            o.addProperty("nullPathTicks",nullPathTicks); o.addProperty("landingHoverConflictTicks",conflictTicks);
            o.addProperty("targetAcquiredTicks",acquiredTicks); o.addProperty("startDistance",startDistance); o.addProperty("endDistance",endDistance);
            o.addProperty("endHeightDifference",endHeightDifference);
            o.addProperty("softRallyAccepted",softAccepted); o.addProperty("unreachableBeforeOpening",unreachableBeforeOpening); return o;
        }

        /**
         * The file is named mode-scenario-uuid.jsonl. CREATE_NEW makes a second finish on the same
         * session fail, and the IOException is rethrown as IllegalStateException. In that case,
         * diagnostics stay enabled and the entities are not removed, because those steps come
         * after the write.
         */
        public void finish(String mode){
            java.nio.file.Path dir=FMLPaths.GAMEDIR.get().resolve("logs/soulfire-round9c");
            try{Files.createDirectories(dir); java.nio.file.Path file=dir.resolve(mode+"-"+scenario+"-"+uuid+".jsonl");
                List<String> all=new ArrayList<>(); all.add(summary().toString()); all.addAll(rows);
                Files.write(file,all,StandardCharsets.UTF_8,StandardOpenOption.CREATE_NEW);
                output=file.toAbsolutePath().toString();
            }catch(IOException ex){throw new IllegalStateException("Round9C export failed",ex);}
            if(SoulfireDiagnostics.AVAILABLE)SoulfireDiagnostics.disable(SoulfireDiagnostics.Side.SERVER);
            if(target!=null)target.m_146870_(); dragon.m_146870_(); owner.m_146870_();
        }
    }

    /**
     * This lays the same floor as start but skips name validation and prefixes round9d2_. As a
     * result, none of the scenario branches in the constructor or step match, and only the common
     * setup and follow order run.
     */
    public static Session startNavigationProbe(ServerLevel level,BlockPos origin,String scenario){
        for(int x=0;x<48;x++)for(int z=0;z<48;z++)
            level.m_7731_(origin.m_7918_(x,0,z),Blocks.f_50069_.m_49966_(),3);
        return new Session(level,origin,"round9d2_"+scenario);
    }
    
    public static Session start(ServerLevel level,BlockPos origin,String scenario){
        // Unknown names are rejected before the level is touched, so a bad name leaves no floor
        // behind.
        if(!Arrays.asList(SCENARIOS).contains(scenario))throw new IllegalArgumentException(scenario);
        // The floor is laid at y offset 0 across x and z from 0 to 47, which covers the wall, the
        // platform and every scripted point.
        for(int x=0;x<48;x++)for(int z=0;z<48;z++)
            level.m_7731_(origin.m_7918_(x,0,z),Blocks.f_50069_.m_49966_(),3);
        return new Session(level,origin,scenario);
    }
}
