/* placeholder: written with the applogger issue */
