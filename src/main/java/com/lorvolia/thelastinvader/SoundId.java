package com.lorvolia.thelastinvader;

/**
 * The sound effects, each loaded from its R.raw file by SoundEngine.loadAllSounds. Map attributes
 * such as death_sound name them by constant (SoundEngine.fromName). NOTAVAILABLE stays last: it is
 * loaded last and its completion marks the engine ready.
 */
public enum SoundId {
    BUTTONPUSH,
    BUTTONPUSH2,
    FIRE,
    HITENEMY,
    HITBALLENEMY,
    HITENEMY_INDESTRUCTIBLE,
    EXPLODE,
    SHIPEXPLODE,
    SHIPDAMAGE,
    SCOREBONUS,
    DOOR,
    ENEMYBULLET0,
    ENEMYBULLET1,
    ENEMYBULLET2,
    ENEMYBULLET3,
    HITROCK,
    MOVEABLEBLOCK,
    POWERUP_COLLECT,
    POWERUP_COLLECT_COIN,
    POWERUP_EXPLODENUKE,
    POWERUP_SLOWMOTION,
    FORCEFIELD_ON,
    FORCEFIELD_SHUTDOWN,
    WINDRUSHSOUND,
    LIGHTNING,
    CRYSTAL,
    FREEZE,
    FLYBY,
    SWOOP,
    HITENEMYBIG,
    CLOAK,
    UNCLOAK,
    CREATOR,
    SWOOSH,
    ROCKCLUNK,
    ENEMYBULLET4,
    ENEMYBULLET10,
    ENEMYSHIELDHIT,
    ENEMYBULLETDISK,
    EGGCRACK,
    ENEMYBULLETFIRE,
    ROCKDOOROPEN,
    DOORCLUNK,
    FIREBULLET2,
    NOTAVAILABLE
}
